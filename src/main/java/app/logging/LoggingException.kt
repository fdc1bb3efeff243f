/*
 * An exception with no message or cause of its own.
 */
package app.logging

class LoggingException : Exception()
