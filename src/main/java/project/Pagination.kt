package project

data class Pagination(
    val current_page: Int,
    val last_page: Int
)
