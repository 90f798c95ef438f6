/*
 * Serializable request body carrying an operation name, query text and optional
 * GetConsentsVariables. Equality, hashing and toString all cover the three private fields, so the
 * body behaves as a value.
 */
package com.usercentrics.sdk.models.api

import kotlinx.serialization.Serializable

@Serializable internal class GraphQLQuery (
    private val operationName: String,
    private val query: String,
    private val variables: GetConsentsVariables?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GraphQLQuery) return false

        if (operationName != other.operationName) return false
        if (query != other.query) return false
        if (variables != other.variables) return false

        return true
    }

    override fun hashCode(): Int {
        // Fields are folded in declaration order with multiplier 31, so swapping the operationName
        // and query values changes the hash. A null variables adds 0.
        var result = operationName.hashCode()
        result = 31 * result + query.hashCode()
        result = 31 * result + (variables?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "GraphQLQuery(operationName=$operationName, query=$query, variables=$variables)"
    }
}
