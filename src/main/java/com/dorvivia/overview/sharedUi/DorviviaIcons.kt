/*
 * Defines the icons of a custom icon font for the Iconify library. Each constant holds one glyph
 * character, handed out both by character() for Iconify and by the char property for direct use.
 * key() derives each icon's Iconify key from the constant's name. DorviviaIconsModule passes every
 * constant, in declaration order, to Iconify together with the font file, so adding an icon means
 * adding a constant here and the glyph to that font.
 */
package com.dorvivia.overview.sharedUi

import com.joanzapata.iconify.Icon

/**
 * Dorvivia IconFont
 */
enum class DorviviaIcons(private val glyph: Char) : Icon {
    /**
     * Each value must match a glyph in the font named by DorviviaIconsModule. Values are neither
     * sorted nor contiguous, so each one has to be checked against the font, not inferred from its
     * neighbours.
     */
    vu_account('\ue600'),
    vu_add('\ue601'),
    vu_affiliate_networks('\ue602'),
    vu_API('\ue603'),
    vu_applications('\ue604'),
    vu_apply('\ue605'),
    vu_archive('\ue606'),
    vu_auth('\ue607'),
    vu_brands('\ue608'),
    vu_browser_apps('\ue609'),
    vu_browser_versions('\ue60a'),
    vu_browsers('\ue90a'),
    vu_burger('\ue60c'),
    vu_calendar('\ue906'),
    vu_campaigns('\ue912'),
    vu_chart('\ue60f'),
    vu_close('\ue610'),
    vu_columns('\ue611'),
    vu_connection_mobile_carrier('\ue612'),
    vu_connection_type('\ue613'),
    vu_connection('\ue900'),
    vu_contact_information('\ue615'),
    vu_conversion_upload('\ue616'),
    vu_conversions('\ue913'),
    vu_country_city('\ue618'),
    vu_country_state('\ue619'),
    vu_country('\ue911'),
    vu_creative('\ue61b'),
    vu_dashboard('\ue61c'),
    vu_delete('\ue61d'),
    vu_devices('\ue90f'),
    vu_devicetypes_desktop('\ue61f'),
    vu_devicetypes_mobile('\ue620'),
    vu_devicetypes_tablet('\ue621'),
    vu_domains('\ue622'),
    vu_download('\ue623'),
    vu_dropdown('\ue624'),
    vu_duplicate('\ue625'),
    vu_edit('\ue626'),
    vu_errors('\ue904'),
    vu_export_csv('\ue628'),
    vu_feedback('\ue629'),
    vu_flows('\ue903'),
    vu_home_screen('\ue62b'),
    vu_home('\ue62c'),
    vu_hour('\ue62d'),
    vu_invoice('\ue62e'),
    vu_ip('\ue62f'),
    vu_knowledge_base('\ue630'),
    vu_landers('\ue90c'),
    vu_languages('\ue905'),
    vu_lines('\ue633'),
    vu_live('\ue634'),
    vu_login_off('\ue635'),
    vu_manual_cost('\ue636'),
    vu_models('\ue637'),
    vu_new('\ue638'),
    vu_notification_error('\ue639'),
    vu_notification_neutral('\ue63a'),
    vu_notification_ok('\ue63b'),
    vu_notification_pending('\ue63c'),
    vu_notification_validation('\ue63d'),
    vu_offers('\ue90d'),
    vu_optimize('\ue63f'),
    vu_os_versions('\ue640'),
    vu_os('\ue902'),
    vu_password('\ue642'),
    vu_preview('\ue643'),
    vu_profile('\ue644'),
    vu_referral('\ue645'),
    vu_referrer('\ue910'),
    vu_report('\ue648'),
    vu_root_domain('\ue649'),
    vu_search('\ue64a'),
    vu_settings('\ue64b'),
    vu_spy_mode('\ue64c'),
    vu_state_play('\ue64d'),
    vu_state_stop('\ue64e'),
    vu_subscriptions('\ue64f'),
    vu_support_desktop('\ue650'),
    vu_support_mobile_app('\ue651'),
    vu_text('\ue652'),
    vu_traffic_sources('\ue908'),
    vu_translation('\ue654'),
    vu_tutorials('\ue655'),
    vu_variables('\ue656'),
    vu_insights('\ue901'),
    vu_advertiser('\ue907'),
    /**
     * vu_affiliate_network and vu_affiliate_networks are separate constants with separate glyphs
     * and separate keys, so the singular and plural names must not be mixed up.
     */
    vu_affiliate_network('\ue909'),
    vu_day_parting('\ue90b'),
    vu_ad_exchange('\ue914'),
    vu_profit_down('\ue926'),
    vu_profit_up('\ue927'),
    vu_eye('\ue929'),
    vu_arrow_left('\ue92a'),
    vu_tick_down('\ue92b'),
    vu_tick_right('\ue92c'),
    vu_tick_up('\ue92d'),
    vu_tick_left('\ue92e'),
    vu_star('\ue92f'),
    vu_clear('\ue930'),
    vu_graph('\ue932'),
    vu_new_report('\ue933'),
    vu_recent_report('\ue934'),
    vu_refresh('\ue935'),
    vu_trash('\ue936'),
    vu_more('\ue937'),
    vu_dorvivia('\ue938'),
    vu_paths('\ue939');

    /**
     * Gives the same glyph as character(), as a property for Kotlin callers that draw the
     * character themselves instead of going through Iconify.
     */
    val char: Char
        get() = glyph

    override fun character(): Char {
        return glyph
    }

    /**
     * Swaps underscores for dashes and keeps the case unchanged: vu_browser_versions becomes
     * vu-browser-versions and vu_API becomes vu-API, so any text that names an icon by key must
     * use exactly this spelling and case.
     */
    override fun key() = name.replace('_', '-')
}
