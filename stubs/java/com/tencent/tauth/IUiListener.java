// Stand-in for the QQ Connect SDK (com.tencent.tauth), which no registry serves: the caller's listener for the outcome of a QQ login.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
