/*
 * Pairs a category id string with a category name string.
 */
package com.dortedex.bwc.connection.metadata.categories

data class Category(
    val category_id: String,
    val category_name: String
)
