/*
 * Declares the contract that HealthClient implements: a unary check and a server-streaming watch.
 */
package com.obrelia.health.v1

import build.buf.connect.ResponseMessage
import build.buf.connect.ServerOnlyStreamInterface

public interface HealthClientInterface {
  /**
   * Headers default to an empty map, so callers may omit them.
   */
  public suspend fun check(request: HealthCheckRequest, headers: Map<String, List<String>> = emptyMap()): ResponseMessage<HealthCheckResponse>

  public suspend fun watch(headers: Map<String, List<String>> = emptyMap()): ServerOnlyStreamInterface<HealthCheckRequest, HealthCheckResponse>
}
