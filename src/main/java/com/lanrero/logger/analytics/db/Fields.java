package com.lanrero.logger.analytics.db;

/**
 * Column-name constants shared by the schema in SQLiteHelper and by MTTDB queries. Renaming a
 * value renames the column, so existing databases only pick it up after onUpgrade drops and
 * recreates every table.
 */
public interface Fields {
    // 예약어 명명 규칙 ( MAT 에서 사용하는 값 )
    String UUID = "uuid"; // String : 회원 혹은 기기의 유일한 식별자
    String AK = "ak"; // String : MAT 어카운트 식별 KEY
    String SID = "sid"; // String : 세션 ID
    /**
     * Stored as VARCHAR(22) in every table that has it, so the value is kept as text, not as an
     * INTEGER column.
     */
    String VT_TZ = "vtTz"; // String : 방문일 Timestamp 값.
    String IS_UNI_VT = "isUniVt"; // int : 금일 최초 방문 시 1, 이후 0
    String OS = "os"; // String : 운영체제 코드
    String MBR = "mbr"; // String : 회원 여부
    String SEX = "sex"; // String : 회원 및 기기의 성별
    String AGE = "age"; // String : 회원 및 기기의 연령대
    String UVP1 = "uvp1"; // String : 사용자정의, Visit Profile 항목1
    String UVP2 = "uvp2";
    String UVP3 = "uvp3";
    String UVP4 = "uvp4";
    String UVP5 = "uvp5";
    String UTM_SID = "utm_sid"; // String : utm tracking 정보에서 생성하는 세션ID
    String UTM_SOURCE = "utm_source"; // String : utm_source 값
    String UTM_MEDIUM = "utm_medium"; // String : utm_medium 값
    String UTM_CAMPAIGN = "utm_campaign"; // String : utm_campaign 값
    /**
     * Stored in TBL_PAGES as INTEGER DEFAULT 0, so a row inserted without it reads back as 0.
     */
    String CSPV = "csPV"; // int : 방문별 인덱스
    String INCH = "inch";
    String LTVT = "ltvt"; // int : 마지막 방문일Timestamp
    String LTVI = "ltvi"; // int : 이전 방문 정보
    String UD_VT = "udVt"; // int : VT 값 복구 여부
    String CNTR = "cntr";
    String LTRVNC = "ltrvnc"; // int : 이전 reservation 카운트
    String UD_RVNC = "udRvnc"; // int : Reservation 값 복구 여부
    /**
     * TBL_SESSION stores this in a CHAR(1) column with no default; a row inserted without it reads
     * back null.
     */
    String VISIT_NEW = "visitNew"; // char : 최초 방문 : Y, 이후 방문 : N
    String SEND_DATA = "sendData"; // String : 전송 데이터 문구
    String LAST_SUCCESS_DATE = "lastSuccessDate"; // String : 전송 성공 시 날짜
    String SLOT_NO = "slotNo"; // int : 슬롯 번호
    String INSTALL_DATE = "installDate"; // String : 설치일자
    String AMT = "amt"; // String : 결제금액
    String EA = "ea"; // String : 결제단가
    String PNC = "pnc"; // String : product code 리스트
    String PNC_NM = "pncNm"; // String : 상품상세 이름
    String PNG = "png"; // String : product group code 리스트
    String PNG_NM = "pngNm"; // String : product group name
    String CP = "cp"; // String
    /**
     * TBL_PAGES declares this with DEFAULT 'N', so rows inserted without it read as N.
     */
    String CP_YN = "cpYn"; // char : 새로운 요소가 있으면 Y, 없으면 N
    String PI = "pi"; // String
    String VS = "vs"; // int : 세션 중 방문 index
    String REF_TIME = "refTime"; // String
    String G1 = "g1"; // int : Goal 1
    String G2 = "g2"; // int : Goal 2
    String G3 = "g3"; // int : Goal 3
    String G4 = "g4"; // int : Goal 4
    String G5 = "g5"; // int : Goal 5
    String G6 = "g6"; // int : Goal 6
    String G7 = "g7"; // int : Goal 7
    String G8 = "g8"; // int : Goal 8
    String G9 = "g9"; // int : Goal 9
    String G10 = "g10"; // int : Goal 10
    String G30 = "g30"; // int : Goal 30
    String LNG = "lng"; // String : 언어 코드
    String IAT_SOURCE = "iat_source"; // String : initial tracking, source 값
    String IAT_MEDIUM = "iat_medium";
    String IAT_KWD = "iat_kwd";
    String IAT_CAMPAIGN = "iat_campaign";
    String VISIT_DATE = "visitDate"; // String : 최초 방문 날짜
    String ORDER_DATE = "orderDate"; // String : 최초 결제 날짜
    String APVR = "apVr"; // String : App Version
    String SR = "sr"; // String : Screen Resolution
    String FB_SOURCE = "fb_source"; // String : Referrer 데이터 관련
    String FB_SID = "fb_sid";
    String MAT_SOURCE = "mat_source";
    String MAT_MEDIUM = "mat_medium";
    String MAT_KWD = "mat_kwd";
    String MAT_CAMPAIGN = "mat_campaign";
    /**
     * The constant name and the column name differ here: the column is "ref", not "fb_ref".
     */
    String FB_REF = "ref";
    String WIFITP = "wifiTp"; // String : 단말의 네트워크 상태
    String TEL_COM = "telCom"; // String : 통신사코드
    String TZ = "tz"; // String : 단말 Timezone
    String PHONE = "phone"; // String : 단말 전화번호
    String CONV_TP = "convTp";
    String PFNO = "pfno";
}
