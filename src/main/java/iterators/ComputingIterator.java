package iterators;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator whose elements are produced by {@link #computeNext()}.
 *
 * <p>Implementors provide {@code hasNext()} and {@link #computeNext()}; removal is not supported.
 *
 * @param <T> the type of elements returned by this iterator
 */
public abstract class ComputingIterator<T> implements Iterator<T> {

  /** Returns the next element; only called after {@code hasNext()} returned true. */
  public abstract T computeNext();

  @Override
  public final T next() {
    // next() is final, so this check always runs. hasNext() may therefore be called twice per
    // element and must not consume anything.
    if (!hasNext()) {
      throw new NoSuchElementException();
    }
    return computeNext();
  }

  @Override
  public void remove() {
    throw new UnsupportedOperationException("remove not supported");
  }
}
