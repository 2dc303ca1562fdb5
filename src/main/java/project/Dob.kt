/*
 * Holds a day, month and year as three integers, compared by value.
 */
package project

data class Dob (
    val day: Int,
    val month: Int,
    val year: Int
)
