package utils

/**
 * Provides a synchronized(obj) style interface around a private monitor object.
 */
class Lock {

    /**
     * The monitor is private, so outside code cannot synchronize on it and contend with this lock.
     */
    private val lock = Any()

    /**
     * Executes the given block while holding the lock.
     * Provides a synchronized(obj) { } style interface.
     * 
     * @param block The code block to execute while holding the lock
     * @return The result of executing the block
     */
    fun <T> synchronized(block: () -> T): T { 
        return synchronized(lock) {
            block()
        }
    }
}
