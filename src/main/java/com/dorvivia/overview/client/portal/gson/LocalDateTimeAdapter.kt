package com.dorvivia.overview.client.portal.gson

import com.google.gson.A
import com.google.gson.B
import com.google.gson.C
import com.google.gson.u
import com.google.gson.v
import com.google.gson.w
import java.lang.reflect.Type
import org.threeten.bp.n

/**
 * Writes toString() output; reading back only works if k's counterpart here accepts that same
 * text.
 */
class LocalDateTimeAdapter : v<n>, C<n> {
    override fun deserialize(json: w, typeOfT: Type, context: u): n {
        return n.a(json.h())
    }

    override fun serialize(src: n, typeOfSrc: Type, context: B): w {
        return A(src.toString())
    }

}
