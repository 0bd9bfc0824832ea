/*
 * Callback interface with a single no-argument method.
 */
package com.student.ischool.audio;

public interface IPhoneState {
     void phone();
}
