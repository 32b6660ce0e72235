/*
 * A plain internal Exception that carries just a message and no extra state.
 */
package com.brivoFen.gagarin.service

internal class SocksPreflightFailedException(message: String) : Exception(message)
