/*
 * Pairs a Pagination value with the list of Resource records it goes with.
 */
package project

data class Resources(
    val pagination: Pagination,
    val resources: List<Resource>
)
