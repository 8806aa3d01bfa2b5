/*
 * Stand-in for the QQ sign-in SDK's listener: told when a sign-in completes or is cancelled.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onCancel();
}
