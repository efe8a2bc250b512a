/*
 * Supplies pooled byte buffers and output streams, backed by the native memory chunk pool, with
 * streamed input copied through the small byte array pool. The constructor takes both pools from
 * the given pool factory once. Each call then builds a fresh MemoryPooledByteBufferFactory over
 * those same two fields and forwards to it, so no factory state carries from one call to the next.
 */
package bitmap.pool;

import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.memory.PooledByteBufferFactory;
import com.facebook.common.memory.PooledByteBufferOutputStream;
import com.facebook.common.memory.PooledByteStreams;
import com.facebook.imagepipeline.memory.MemoryChunkPool;
import com.facebook.imagepipeline.memory.MemoryPooledByteBufferFactory;
import com.facebook.imagepipeline.memory.PoolFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Takes both pools from the registry; each instance wraps its own new PooledByteStreams.
 */
public class MemoryPoolProvider implements PooledByteBufferFactory {

    private final MemoryChunkPool memoryPool;
    private final PooledByteStreams pooledByteStreams;

    public MemoryPoolProvider(
            PoolFactory poolFactory) {
        memoryPool = poolFactory.getNativeMemoryChunkPool();
        // The stream helper borrows its temporary copy buffers from the small byte array pool.
        pooledByteStreams = new PooledByteStreams(poolFactory.getSmallByteArrayPool());
    }

    // The byte buffers themselves come from Fresco's factory over the same two pools.
    private MemoryPooledByteBufferFactory factory() {
        return new MemoryPooledByteBufferFactory(memoryPool, pooledByteStreams);
    }

    @Override
    public PooledByteBuffer newByteBuffer(int size) {
        return factory().newByteBuffer(size);
    }

    /**
     * Reads the stream into a pooled buffer; read failures surface as IOException.
     */
    @Override
    public PooledByteBuffer newByteBuffer(InputStream inputStream) throws IOException {
        return factory().newByteBuffer(inputStream);
    }

    @Override
    public PooledByteBuffer newByteBuffer(byte[] bytes) {
        return factory().newByteBuffer(bytes);
    }

    /**
     * initialCapacity is the starting size of the pooled output stream the data is copied into.
     */
    @Override
    public PooledByteBuffer newByteBuffer(InputStream inputStream, int initialCapacity) throws IOException {
        return factory().newByteBuffer(inputStream, initialCapacity);
    }

    @Override
    public PooledByteBufferOutputStream newOutputStream() {
        return factory().newOutputStream();
    }

    @Override
    public PooledByteBufferOutputStream newOutputStream(int initialCapacity) {
        return factory().newOutputStream(initialCapacity);
    }
}
