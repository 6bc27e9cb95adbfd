/*
 * Runs TelemetryGrpc's generated stubs and descriptors against NumberingTelemetry and an empty
 * service, each on a real local gRPC server. channelTo starts one server per call and records it
 * with its channel, so stop shuts all of them after each test. Recorder gathers async answers and
 * lets a test wait for the call to end. Expected ids follow call order within a test, because one
 * service object numbers every event it gets.
 */
package com.torvazo.service.v1

import example.NumberingTelemetry
import io.grpc.BindableService
import io.grpc.ManagedChannelBuilder
import io.grpc.MethodDescriptor.MethodType
import io.grpc.Status
import io.grpc.StatusRuntimeException
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder
import io.grpc.protobuf.ProtoMethodDescriptorSupplier
import io.grpc.protobuf.ProtoServiceDescriptorSupplier
import io.grpc.stub.StreamObserver
import java.net.InetSocketAddress
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit.SECONDS
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.Timeout

@Timeout(30)
class TelemetryGrpcTest {
    /**
     * Every server and channel a test opens goes here, so stop shuts them all, even after a failed
     * assertion.
     */
    private val servers = mutableListOf<io.grpc.Server>()
    private val channels = mutableListOf<io.grpc.ManagedChannel>()

    private fun channelTo(service: BindableService): io.grpc.ManagedChannel {
        val server = NettyServerBuilder.forAddress(InetSocketAddress("127.0.0.1", 0))
            .addService(service).build().start().also { servers += it }
        return ManagedChannelBuilder.forAddress("127.0.0.1", server.port).usePlaintext().build().also { channels += it }
    }

    @AfterEach
    fun stop() {
        channels.forEach { it.shutdownNow() }
        servers.forEach { it.shutdownNow() }
    }

    private fun event(name: String) = Event.newBuilder().setName(name).build()

    /** Records the ids a call answers; [done] ends with null on completion, or with the error. */
    private class Recorder : StreamObserver<EventID> {
        val ids = mutableListOf<String>()
        // Tests wait on this with a timeout before reading ids, since the answers arrive on gRPC
        // threads.
        val done = CompletableFuture<Throwable?>()
        override fun onNext(value: EventID) { ids += value.id }
        override fun onError(t: Throwable) { done.complete(t) }
        override fun onCompleted() { done.complete(null) }
    }

    @Test
    fun `eventEmit returns the id the server gave, through each stub`() {
        val channel = channelTo(NumberingTelemetry())
        // All three stubs reach one service object, and each call finishes before the next starts,
        // so its counter gives 1, 2 and 3 in that order.
        assertEquals("boot-1", TelemetryGrpc.newBlockingStub(channel).eventEmit(event("boot")).id)
        assertEquals("click-2", TelemetryGrpc.newFutureStub(channel).eventEmit(event("click")).get(10, SECONDS).id)
        val recorder = Recorder()
        TelemetryGrpc.newStub(channel).eventEmit(event("stop"), recorder)
        // Null here means the call completed rather than failed.
        assertEquals(null, recorder.done.get(10, SECONDS))
        assertEquals(listOf("stop-3"), recorder.ids)
    }

    @Test
    fun `eventStream answers one id per event, in order, then completes`() {
        val recorder = Recorder()
        val events = TelemetryGrpc.newStub(channelTo(NumberingTelemetry())).eventStream(recorder)
        // Events are sent in this order on one stream and numbered as they arrive, giving a-1,
        // b-2, c-3.
        listOf("a", "b", "c").forEach { events.onNext(event(it)) }
        events.onCompleted()
        assertEquals(null, recorder.done.get(10, SECONDS))
        assertEquals(listOf("a-1", "b-2", "c-3"), recorder.ids)
    }

    @Test
    fun `a service that overrides nothing answers both calls UNIMPLEMENTED`() {
        // With no override, the generated base methods answer UNIMPLEMENTED: the blocking stub
        // throws it, and the streaming call reports it to onError.
        val channel = channelTo(object : TelemetryGrpc.TelemetryImplBase() {})
        val error = assertThrows(StatusRuntimeException::class.java) {
            TelemetryGrpc.newBlockingStub(channel).eventEmit(event("boot"))
        }
        assertEquals(Status.Code.UNIMPLEMENTED, error.status.code)
        val recorder = Recorder()
        TelemetryGrpc.newStub(channel).eventStream(recorder).onNext(event("boot"))
        assertEquals(Status.Code.UNIMPLEMENTED, Status.fromThrowable(recorder.done.get(10, SECONDS)).code)
    }

    @Test
    fun `the service descriptor lists both methods and resolves them in TorvazoV1Proto`() {
        val descriptor = TelemetryGrpc.getServiceDescriptor()
        val emit = TelemetryGrpc.getEventEmitMethod()
        val stream = TelemetryGrpc.getEventStreamMethod()
        // Compared as sets, so the order of methods in the descriptor does not matter.
        assertEquals(setOf(emit, stream), descriptor.methods.toSet())
        assertEquals("torvazo.service.v1.Telemetry/EventEmit", emit.fullMethodName)
        assertEquals(MethodType.UNARY, emit.type)
        assertEquals("torvazo.service.v1.Telemetry/EventStream", stream.fullMethodName)
        assertEquals(MethodType.BIDI_STREAMING, stream.type)

        // The cast holds only because the generated descriptor carries a protobuf schema supplier;
        // otherwise the test fails here.
        val service = (descriptor.schemaDescriptor as ProtoServiceDescriptorSupplier).serviceDescriptor
        assertEquals("torvazo.service.v1.Telemetry", service.fullName)
        assertEquals(TorvazoV1Proto.getDescriptor().findServiceByName("Telemetry"), service)
        for ((method, name) in listOf(emit to "EventEmit", stream to "EventStream")) {
            // The schema name joins service and method with a dot, while the gRPC path above uses
            // a slash.
            val schema = (method.schemaDescriptor as ProtoMethodDescriptorSupplier).methodDescriptor
            assertEquals("torvazo.service.v1.Telemetry.$name", schema.fullName)
        }
    }
}
