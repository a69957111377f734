package com.dorvivia.overview.client.portal.gson

import com.google.gson.A
import com.google.gson.B
import com.google.gson.C
import com.google.gson.u
import com.google.gson.v
import com.google.gson.w
import java.lang.reflect.Type
import org.threeten.bp.D

/**
 * Serialize writes src.id and deserialize hands that string back to D.of, so values round-trip
 * through the id text.
 */
class DateTimeZoneAdapter : v<D>, C<D> {
    override fun deserialize(json: w?, typeOfT: Type?, context: u?): D? {
        return D.of(json?.h())
    }

    override fun serialize(src: D?, typeOfSrc: Type?, context: B?): w {
        return A(src?.id)
    }

}
