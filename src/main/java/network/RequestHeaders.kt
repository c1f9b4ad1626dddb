package network

import okhttp3.Request

object RequestHeaders {
    /**
     * Adds the header only when it has a value.
     */
    fun addHeader(builder: Request.Builder, name: String, value: String?): Request.Builder =
        if (value == null) builder else builder.addHeader(name, value)
}
