/*
 * Calls the gRPC health service through a Connect protocol client, where each method pairs a fully
 * qualified RPC path with its request and response classes and passes the call, with the caller's
 * headers, to that client.
 */
package com.obrelia.health.v1

import build.buf.connect.MethodSpec
import build.buf.connect.ProtocolClientInterface
import build.buf.connect.ResponseMessage
import build.buf.connect.ServerOnlyStreamInterface

class HealthClient(
    private val client: ProtocolClientInterface,
) : HealthClientInterface {
    override suspend fun check(
        request: HealthCheckRequest,
        headers: Map<String, List<String>>,
    ): ResponseMessage<HealthCheckResponse> = client.unary(
        request = request,
        headers = headers,
        method = MethodSpec(
            "grpc.health.v1.Health/Check",
            HealthCheckRequest::class,
            HealthCheckResponse::class,
        ),
    )

    /**
     * Takes no request argument, so the request goes through the returned stream, whose type
     * parameters are HealthCheckRequest and HealthCheckResponse.
     */
    override suspend fun watch(
        headers: Map<String, List<String>>,
    ): ServerOnlyStreamInterface<HealthCheckRequest, HealthCheckResponse> = client.serverStream(
        headers = headers,
        method = MethodSpec(
            "grpc.health.v1.Health/Watch",
            HealthCheckRequest::class,
            HealthCheckResponse::class,
        ),
    )
}
