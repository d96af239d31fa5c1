package de.pellatec.truth;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.jvm.functions.Function0;

/**
 * Outcome of an operation: a {@link Success} holding the value or a {@link Failure} holding the
 * error.
 */
public interface TryResult {
  TryResultFactory factory = TryResultFactory.INSTANCE;

  /**
   * Successful outcome holding the value.
   */
  final class Success implements TryResult {
    public final Object value;

    public Success(Object value) {
      this.value = value;
    }

    public final Object getValue() {
      return value;
    }
  }

  /**
   * Failed outcome holding the error.
   */
  final class Failure implements TryResult {
    public final Throwable error;

    public Failure(Throwable error) {
      this.error = error;
    }

    public final Throwable getError() {
      return error;
    }
  }

  /**
   * Wraps a {@link kotlin.Result} value or the outcome of a block, similar to Kotlin's
   * [kotlin.runCatching], into a {@link TryResult}.
   */
  final class TryResultFactory {
    public static final TryResultFactory INSTANCE = new TryResultFactory();

    public final TryResult wrap(Object result) {
      try {
        ResultKt.throwOnFailure(result);
        return new Success(result);
      } catch (Throwable error) {
        return new Failure(error);
      }
    }

    public final TryResult runCatching(Function0<?> block) {
      Object result;
      try {
        result = block.invoke();
      } catch (Throwable error) {
        result = ResultKt.createFailure(error);
      }

      return this.wrap(result);
    }
  }
}
