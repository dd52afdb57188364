/*
 * Error-report task that clears the saved error info once the post returns any non-null result; a
 * null result leaves the info in place.
 */
package com.welvaren.net;

/**
 * 上报上次保存的出错信息，上报成功后清除
 */
class ErrorLogTask extends ErrorReportTask {

    ErrorLogTask(Welvaren welvaren) {
        super(welvaren);
    }

    @Override
    protected void onPostExecute(String result) {
        if (result != null) {
            Welvaren.saveErrorInfo(Welvaren.appContext, "");
        }
    }
}
