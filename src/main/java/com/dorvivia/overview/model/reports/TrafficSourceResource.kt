/*
 * Describes a traffic source; only id and name are non-null, while every other field, including
 * the nested variable resources and both enums, may be absent and needs a null check.
 */
package com.dorvivia.overview.model.reports

data class TrafficSourceResource (
    val id: String,
    val name: String,
    val createdTime: String?,
    val updatedTime: String?,
    val deleted: Boolean?,
    val postbackUrl: String?,
    val pixelRedirectUrl: String?,
    val type: Type?,
    val predefinedType: PredefinedType?,
    val clickIdVariable: VariableResource?,
    val costVariable: VariableResource?,
    val customVariables: List<CustomVariableResource>?,
    val impressionSpecific: Boolean?
){
    enum class Type {
        CUSTOM,
        PREDEFINED,
    }

    enum class PredefinedType {
        ZERO_PARK,
        DSP,
    }
}
