/*
 * Checks HealthClient, through the connect-kotlin gRPC path that healthClient builds, against a
 * real grpc-java health service on a free local port. Each test sets statuses on the
 * HealthStatusManager and reads them back through a unary check or a server-streaming watch. JUnit
 * builds a fresh instance, and so a fresh server and client, for every test, and stop tears them
 * down afterwards.
 */
package com.obrelia.health.v1

import com.connectrpc.Code
import com.connectrpc.ResponseMessage
import com.obrelia.health.v1.HealthCheckResponse.ServingStatus
import example.h2OkHttp
import example.healthClient
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder
import io.grpc.protobuf.services.HealthStatusManager
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.Timeout
import io.grpc.health.v1.HealthCheckResponse.ServingStatus as ServerStatus

/**
 * Thirty seconds per test, so a receive that never gets a message fails instead of hanging.
 */
@Timeout(30)
class HealthClientTest {
    private val health = HealthStatusManager()
    private val server = NettyServerBuilder.forAddress(InetSocketAddress("127.0.0.1", 0))
        .addService(health.healthService).build().start()
    private val okHttp = h2OkHttp()
    private val client = healthClient(okHttp, server.port)
    private val request = HealthCheckRequest.newBuilder().setService("telemetry").build()

    @AfterEach
    fun stop() {
        server.shutdownNow()
        okHttp.dispatcher.executorService.shutdown()
        okHttp.connectionPool.evictAll()
    }

    /**
     * Any Failure answer makes the cast throw, which fails the calling test.
     */
    private suspend fun checkedStatus(request: HealthCheckRequest) =
        (client.check(request) as ResponseMessage.Success).message.status

    @Test
    fun `check answers the server's status, and NOT_FOUND as a failure for an unknown name`() = runBlocking {
        // Statuses are set with the server's enum and read back as the client's generated enum.
        health.setStatus("telemetry", ServerStatus.SERVING)
        assertEquals(ServingStatus.SERVING, checkedStatus(request))
        health.setStatus("telemetry", ServerStatus.NOT_SERVING)
        assertEquals(ServingStatus.NOT_SERVING, checkedStatus(request))

        // This service was never given a status, so the health service answers NOT_FOUND, which
        // arrives as a Failure.
        val unknown = client.check(HealthCheckRequest.newBuilder().setService("unknown").build())
        assertEquals(Code.NOT_FOUND, (unknown as ResponseMessage.Failure).cause.code)
    }

    @Test
    fun `watch answers the current status, then each change in order`() = runBlocking {
        health.setStatus("telemetry", ServerStatus.SERVING)
        val watch = client.watch()
        watch.sendAndClose(request)
        val responses = watch.responseChannel()
        assertEquals(ServingStatus.SERVING, responses.receive().status)
        health.setStatus("telemetry", ServerStatus.NOT_SERVING)
        assertEquals(ServingStatus.NOT_SERVING, responses.receive().status)
        health.setStatus("telemetry", ServerStatus.SERVING)
        assertEquals(ServingStatus.SERVING, responses.receive().status)
        watch.receiveClose()
    }
}
