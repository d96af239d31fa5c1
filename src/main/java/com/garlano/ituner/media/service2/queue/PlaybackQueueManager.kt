/*
 * Holds the ordered list of media ids being played and the current position in it. Reads and skips
 * all use one lock, so callers on different threads see a consistent queue. Skipping either stops
 * at the ends or, when looping is on, wraps around.
 */
package com.garlano.ituner.media.service2.queue

import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId

class PlaybackQueueManager {
    private val lock = Any()

    private var queue: MutableList<MediaServiceMediaId> = mutableListOf()
    /**
     * -1 means there is no current item, and currentPlayable then returns null through getOrNull.
     */
    private var queueIndex = -1
    private var loopQueue = false

    val currentPlayable: MediaServiceMediaId?
        get() = synchronized(lock) {
            queue.getOrNull(queueIndex)
        }

    val hasPrevious get () = synchronized(lock) {
        queue.isNotEmpty() && (loopQueue || queueIndex > 0)
    }

    val hasNext get () = synchronized(lock) {
        queue.isNotEmpty() && (loopQueue || queueIndex < queue.lastIndex)
    }

    fun skipToNext(): MediaServiceMediaId? {
        synchronized(lock) {
            if (queue.isEmpty()) return null

            // With three items at index 2, looping gives 3 mod 3 = 0, the first item; otherwise
            // the index stays at 2 and the last item is returned again.
            queueIndex += 1
            val size = queue.size
            queueIndex = if (loopQueue) {
                queueIndex.mod(size)
            } else {
                queueIndex.coerceAtMost(size - 1)
            }

            return queue[queueIndex]
        }
    }

    fun skipToPrevious(): MediaServiceMediaId? {
        synchronized(lock) {
            if (queue.isEmpty()) return null

            // From index 0 of three items, looping wraps -1 to 2; otherwise the index stays at 0.
            queueIndex -= 1
            val size = queue.size
            queueIndex = if (loopQueue) {
                queueIndex.mod(size).let { (size + it).mod(size) }
            } else {
                queueIndex.coerceAtLeast(0)
            }

            return queue[queueIndex]
        }
    }

    fun setQueue(items: List<MediaServiceMediaId>, index: Int = 0, loopQueue: Boolean = false) {
        synchronized(lock) {
            // An empty list goes through clearQueue, so the index becomes -1.
            if (items.isEmpty()) {
                clearQueue()
                return
            }

            queue.clear()
            queue.addAll(items)

            // An index outside the queue starts it at its first item.
            queueIndex = if (index in 0 until queue.size) { index } else { 0 }
            this.loopQueue = loopQueue
        }
    }

    fun clearQueue() {
        synchronized(lock) {
            // loopQueue is kept as it was; the next non-empty setQueue sets it again.
            queue.clear()
            queueIndex = -1
        }
    }

}
