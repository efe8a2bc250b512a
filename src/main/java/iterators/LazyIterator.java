package iterators;

import java.util.Iterator;

/**
 * A lazy iterator which doesn't fetch underlying iterator until actually requested.
 *
 * @param <T> iteration element type
 */
public class LazyIterator<T> implements Iterator<T> {

  /**
   * Held until the first hasNext, next or remove call; iterator() is never called at construction
   * time.
   */
  private final Iterable<? extends T> iterable;
  private Iterator<? extends T> iterator;

  /**
   * Creates an instance of LazyIterator.
   *
   * @param iterable the iterable which iterator will be used
   */
  public LazyIterator(final Iterable<? extends T> iterable) {
    this.iterable = iterable;
  }

  /**
   * Creates "real" iterator if it has not been created yet.
   */
  private void ensureIterator() {
    // Once created, the same iterator is reused, so iterable.iterator() runs at most once per
    // instance.
    if (iterator != null) {
      return;
    }
    iterator = iterable.iterator();
  }

  /**
   * {@inheritDoc}
   *
   * <p>
   *   This method has a side effect: if the underlying iterator has not been yet retrieved, it will be immediately
   *   retrieved.
   * </p>
   */
  @Override
  public boolean hasNext() {
    ensureIterator();
    return iterator.hasNext();
  }

  /**
   * {@inheritDoc}
   *
   * <p>
   *   This method has a side effect: if the underlying iterator has not been yet retrieved, it will be immediately
   *   retrieved.
   * </p>
   */
  @Override
  public T next() {
    ensureIterator();
    return iterator.next();
  }

  /**
   * {@inheritDoc}
   *
   * <p>
   *   This method has a side effect: if the underlying iterator has not been yet retrieved, it will be immediately
   *   retrieved.
   * </p>
   */
  @Override
  public void remove() {
    ensureIterator();
    iterator.remove();
  }
}
