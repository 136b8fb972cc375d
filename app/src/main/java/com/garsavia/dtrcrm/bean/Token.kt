/*
 * Holds one access token string for authentication.
 */
package com.garsavia.dtrcrm.bean

data class Token(
    var access_token: String
)
