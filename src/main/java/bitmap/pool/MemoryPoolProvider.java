package bitmap.pool;

import buffer.ByteBufferFactory;

import pool.PoolRegistry;

/**
 * Takes both pools from the registry; each instance wraps its own new BufferPool.
 */
public class MemoryPoolProvider implements ByteBufferFactory {

    private final com.facebook.imagepipeline.memory.e_2 memoryPool;
    private final BufferPool bufferPool;

    public MemoryPoolProvider(
            PoolRegistry flexByteArrayPoolParams) {
        memoryPool = flexByteArrayPoolParams.memoryPool();
        bufferPool = new BufferPool(flexByteArrayPoolParams.bufferPoolSource());
    }
}
