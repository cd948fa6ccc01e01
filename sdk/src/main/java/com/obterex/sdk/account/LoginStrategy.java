/*
 * Lists the two ways a login can be satisfied: from cached data or from the server.
 */
package com.obterex.sdk.account;

enum LoginStrategy {
    FromCache,
    FromServer;
}
