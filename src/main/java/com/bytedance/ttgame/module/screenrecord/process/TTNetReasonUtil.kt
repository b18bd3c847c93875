/*
 * Turns failures into numeric reason codes in two ways. getReasonCode looks for known network
 * error names inside the exception message. getExceptionReasonCode sorts by exception type. Both
 * return -1 for null input or when nothing matches.
 */
package com.bytedance.ttgame.module.screenrecord.process

import java.io.IOException
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.net.UnknownServiceException
import java.security.cert.CertificateException

import javax.net.ssl.SSLHandshakeException

class TTNetReasonUtil {
    companion object {
        /**
         * mapOf keeps declaration order, and keys are matched as substrings in that order. If a
         * message holds several keys, the first listed one decides the code.
         */
        val msg_key = mapOf(
            "ERR_ABORTED" to 11000,
            "ERR_ADDRESS_UNREACHABLE" to 11001,
            "ERR_CERT_AUTHORITY_INVALID" to 11002,
            "ERR_CERT_COMMON_NAME_INVALID" to 11003,
            "ERR_CERT_DATE_INVALID" to 11004,
            "ERR_CONNECTION_ABORTED" to 11005,
            "ERR_CONNECTION_CLOSED" to 11006,
            "ERR_CONNECTION_REFUSED" to 11007,
            "ERR_CONNECTION_RESET" to 11008,
            "ERR_CONNECTION_TIMED_OUT" to 11009,
            "ERR_EMPTY_RESPONSE" to 110010,
            "ERR_HTTP2_PING_FAILED" to 110011,
            "ERR_INCOMPLETE_CHUNKED_ENCODING" to 110012,
            "ERR_INTERNET_DISCONNECTED" to 110013,
            "ERR_NAME_NOT_RESOLVED" to 110014,
            "ERR_NETWORK_ACCESS_DENIED" to 110015,
            "ERR_PROXY_CONNECTION_FAILED" to 110016,
            "ERR_SOCKET_NOT_CONNECTED" to 110017,
            "ERR_SSL_BAD_RECORD_MAC_ALERT" to 110018,
            "ERR_SSL_PROTOCOL_ERROR" to 110019,
            "ERR_TIMED_OUT" to 110020,
            "ERR_TTNET_APP_TIMED_OUT" to 110021,
            "ERR_TTNET_APP_UPLOAD_EXCEPTION" to 110022,
            "ERR_TUNNEL_CONNECTION_FAILED" to 110023,
            "ERR_TTNET_UNSUPPORTED_REDIRECT" to 110024,
            "ERR_HTTP2_PROTOCOL_ERROR" to 110025
        )


        public fun getReasonCode(e: Throwable?): Int {
            return if (e != null) {
                var msg = e?.message ?: "";
                // Only the text before the first comma is searched, and the indexOf > 0 check
                // leaves a message that starts with a comma whole. For example, "ERR_TIMED_OUT,
                // retry" is cut to "ERR_TIMED_OUT" and yields 110020.
                if (msg.contains(",") && msg.indexOf(",") > 0) {
                    msg = msg.substring(0, msg.indexOf(","));
                }
                // A null message becomes empty and matches no key, which gives -1.
                msg_key.keys.firstOrNull { msg.contains(it) }?.let { msg_key[it] } ?: -1;
            } else {
                -1;
            };
        }

        public fun getExceptionReasonCode(e: Throwable?): Int{
            // The specific IOException subclasses are tested first, and any other IOException
            // falls back to 149.
            return when (e) {
                is IOException  -> when (e) {
                    is ConnectException -> {
                        150
                    }

                    is UnknownHostException -> {
                        151
                    }

                    is SocketTimeoutException -> {
                        // SocketTimeoutException is itself an InterruptedIOException, so this
                        // branch must stay above the 155 branch or timeouts would be reported as
                        // 155.
                        152
                    }

                    is UnknownServiceException -> {
                        153
                    }

                    is SSLHandshakeException -> {
                        154
                    }

                    is InterruptedIOException -> {
                        155
                    }

                    else -> {
                        149
                    }
                }

                is CertificateException -> {
                    // CertificateException is not an IOException, so it is checked at the outer
                    // level.
                    156
                }

                else -> {
                    -1
                }
            }
        }
    }
}
