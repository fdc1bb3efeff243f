package com.ixdador.player.lib.utils.time

import java.util.Date

/**
 * Seconds since the epoch, e.g. for the startTime query of a time-shifted stream.
 */
fun Date.toTimestamp(): Long = time / 1000
