/*
 * A callback for login outcomes, plus constants choosing how an error is shown: not at all, as a
 * toast, or as a layout.
 */
package com.student.ischool.login;

public interface LoginResultHandler {
  int ERR_SHOW_NONE = 0;
  int ERR_SHOW_TOAST = 1;
  int ERR_SHOW_LAYOUT = 2;

  void onLoggedSuccess();

  void onLoggedFail();
}
