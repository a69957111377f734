/*
 * A Retrofit converter factory that answers only for a declared response type of exactly Any; for
 * every other type it returns null, so later factories are asked.
 */
package com.dorvivia.overview.client

import okhttp3.ResponseBody
import java.lang.reflect.Type
import retrofit2.Converter
import retrofit2.Retrofit

// closes and discards the response body of endpoints declared as Any
object AnyConverterFactory : Converter.Factory() {

    override fun responseBodyConverter(type: Type, annotations: Array<out Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? = if (type === Any::class.java) AnyConverter else null

    private object AnyConverter : Converter<ResponseBody, Any> {

        override fun convert(value: ResponseBody) {
            value.close()
        }
    }
}
