package com.cynonex.wave.ucm.ui.chat.ui.widget.scaleimageview.decoder;

import java.lang.reflect.InvocationTargetException;

/**
 * make is documented to return a new instance on every call. It can fail with any of the
 * reflection exceptions listed, and callers must handle them.
 */
public interface DecoderFactory<T> {

    /**
     * Produce a new instance of a decoder with type {@link T}.
     *
     * @return A new instance of the decoder.
     * @throws IllegalAccessException Thrown when the default constructor of a class is not accessible.
     * @throws java.lang.InstantiationException Thrown when the underlying object cannot be instantiated. E.g. the default constructor threw an exception.
     * @throws NoSuchMethodException Thrown if creating the instance requires a reflection lookup involving a constructor and the specified constructor cannot be found.
     * @throws InvocationTargetException Thrown if creating the instance requires a reflection lookup involving a constructor and the underlying constructor throws an exception.
     */
    T make() throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException;
}
