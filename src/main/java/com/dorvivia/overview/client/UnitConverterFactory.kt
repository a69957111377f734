/*
 * Matches only a declared Unit response type; every other type gets null, so later factories
 * decide.
 */
package com.dorvivia.overview.client

import okhttp3.ResponseBody
import java.lang.reflect.Type
import retrofit2.Converter
import retrofit2.Retrofit

object UnitConverterFactory : Converter.Factory() {

    override fun responseBodyConverter(type: Type, annotations: Array<out Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? = if (type === Unit::class.java) UnitConverter else null

    private object UnitConverter : Converter<ResponseBody, Unit> {

        /**
         * The body is closed without being read, and the call yields Unit.
         */
        override fun convert(value: ResponseBody) {
            value.close()
        }
    }
}
