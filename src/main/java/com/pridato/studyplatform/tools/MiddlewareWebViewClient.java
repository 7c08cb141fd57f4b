/*
 * An AgentWeb middleware web client subclass that overrides nothing.
 */
package com.pridato.studyplatform.tools;

import com.just.agentweb.MiddlewareWebClientBase;

public class MiddlewareWebViewClient extends MiddlewareWebClientBase {
}
