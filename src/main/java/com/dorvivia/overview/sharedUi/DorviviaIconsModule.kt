package com.dorvivia.overview.sharedUi

import com.joanzapata.iconify.IconFontDescriptor

class DorviviaIconsModule : IconFontDescriptor {
    /**
     * This font must contain every glyph listed in DorviviaIcons.
     */
    override fun ttfFileName() = "fonts/icomoon.ttf"

    /**
     * All entries are returned, so new ones register automatically.
     */
    override fun characters(): Array<DorviviaIcons>
            = DorviviaIcons.values()
}
