/*
 * Serializable request body pairing an operation name and query text with optional
 * SaveConsentsVariables. Its equals, hashCode and toString follow the same three-field pattern as
 * GraphQLQuery, differing only in the variables type.
 */
package com.usercentrics.sdk.models.api

import kotlinx.serialization.Serializable

@Serializable internal class GraphQLQueryMutation (
    private val operationName: String,
    private val query: String,
    private val variables: SaveConsentsVariables?,
) {
    /**
     * Equal only when name, query text and variables all match. A null variables equals only
     * another null variables.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GraphQLQueryMutation) return false

        if (operationName != other.operationName) return false
        if (query != other.query) return false
        if (variables != other.variables) return false

        return true
    }

    override fun hashCode(): Int {
        var result = operationName.hashCode()
        result = 31 * result + query.hashCode()
        result = 31 * result + (variables?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "GraphQLQueryMutation(operationName=$operationName, query=$query, variables=$variables)"
    }
}
