package com.jallevo.educatednumbers;

/**
 * Listens to number generation; the host may pass none.
 */
public interface GenerateListener {
}
