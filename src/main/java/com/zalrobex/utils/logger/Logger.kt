package com.zalrobex.utils.logger

/** The SDK's logger: `Logger.info(...)`, or `Logger.tag("X").info(...)` for its own tag. */
class Logger private constructor(private val tag: String) {

    fun info(message: String) {
        android.util.Log.i(tag, message)
    }

    /**
     * The companion is named Log, so Logger.info and Logger.Log.info both log under the default
     * tag.
     */
    companion object Log {
        private val default = Logger("WeplanSdk")

        /**
         * Each call builds a new Logger, and nothing is cached per tag.
         */
        fun tag(tag: String): Logger = Logger(tag)

        fun info(message: String) = default.info(message)
    }
}
