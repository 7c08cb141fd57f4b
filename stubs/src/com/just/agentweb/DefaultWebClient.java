// Stands in for AgentWeb's DefaultWebClient: only its OpenOtherPageWays option is used.
package com.just.agentweb;

public class DefaultWebClient {

    public enum OpenOtherPageWays { ASK }
}
