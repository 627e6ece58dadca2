/*
 * Declares an abstract class that has no fields or methods of its own.
 */
package kr.co.dravibex;

public abstract class DravibexBase {


}
