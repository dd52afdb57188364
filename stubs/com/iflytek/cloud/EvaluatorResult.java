/*
 * Stand-in for the speech SDK's evaluation result; EvaluatorListener names it, and nothing here
 * evaluates speech, so it holds nothing.
 */
package com.iflytek.cloud;

public class EvaluatorResult {
}
