/*
 * Field input kinds: text lines, date, time, single choice, pause.
 */
package models;

public enum InputType {
    SINGLELINE, MULTILINE, DATE, TIME, DATETIME, SINGLECHOICE, PAUSE
}
