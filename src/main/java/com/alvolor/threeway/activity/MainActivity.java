package com.alvolor.threeway.activity;

import com.alvolor.threeway.base.BaseActivity;

public class MainActivity extends BaseActivity {
}
