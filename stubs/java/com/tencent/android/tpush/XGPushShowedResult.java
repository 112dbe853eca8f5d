// Stand-in for Tencent XG push's XGPushShowedResult (push SDK, not served): the app only checks it is there.
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
