package app.network.bff

import dk.jp.common.JPLog

// 취소 시 전달된 예외를 크래시리틱스 로그로 남긴다.
class HttpUrlErrorLogger(
    private val service: BFFService,
) {
    /**
     * A null cause is ignored, so nothing is logged.
     */
    fun log(throwable: Throwable?) {
        if (throwable != null) {
            JPLog.logThrowable(service.crashlytics, service.tag, throwable)
        }
    }
}
