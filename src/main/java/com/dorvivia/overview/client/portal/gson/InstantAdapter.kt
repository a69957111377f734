package com.dorvivia.overview.client.portal.gson

import com.google.gson.B
import com.google.gson.C
import com.google.gson.u
import com.google.gson.v
import com.google.gson.w
import java.lang.reflect.Type
import org.threeten.bp.format.e_2
import org.threeten.bp.h

class InstantAdapter : v<h>, C<h> {
    override fun deserialize(json: w, typeOfT: Type, context: u): h {
        return h.a(json.h())
    }

    /**
     * Builds the element through the context, unlike the sibling adapters that construct it
     * directly.
     */
    override fun serialize(src: h, type: Type?, context: B): w {
        return context.a(e_2.m.a(src))
    }
}
