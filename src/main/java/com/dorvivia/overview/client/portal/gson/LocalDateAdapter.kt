package com.dorvivia.overview.client.portal.gson

import com.google.gson.A
import com.google.gson.B
import com.google.gson.C
import com.google.gson.u
import com.google.gson.v
import com.google.gson.w
import java.lang.reflect.Type
import org.threeten.bp.k

/**
 * Serializes with toString(); deserialize must accept that exact text for dates to round-trip.
 */
class LocalDateAdapter : v<k>, C<k> {
    override fun deserialize(json: w, typeOfT: Type, context: u): k {
        return k.a(json.h())
    }

    override fun serialize(src: k, typeOfSrc: Type, context: B): w {
        return A(src.toString())
    }

}
