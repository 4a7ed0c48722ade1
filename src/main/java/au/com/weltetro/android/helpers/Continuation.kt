/*
 * Splits Kotlin's single Result-based resumeWith into two callbacks, resume for a value and
 * resumeWithException for a failure, which subclasses implement.
 */
package au.com.weltetro.android.helpers

abstract class Continuation<T> : kotlin.coroutines.Continuation<T> {
    override fun resumeWith(result: Result<T>) {
        if (result.exceptionOrNull() == null) {
            this.resume(result.getOrThrow())
        } else {
            this.resumeWithException(result.exceptionOrNull()!!)
        }
    }

    public abstract fun resume(value: T)

    public abstract fun resumeWithException(exception: Throwable)
}
