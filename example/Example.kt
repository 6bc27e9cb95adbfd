// The library's example: one local gRPC server serving the health service and a Telemetry
// implementation, called through HealthClient and TelemetryGrpc.
package example

import build.buf.connect.ConnectProtocolClient
import com.connectrpc.ProtocolClientConfig
import com.connectrpc.extensions.GoogleJavaProtobufStrategy
import com.connectrpc.impl.ProtocolClient
import com.connectrpc.okhttp.ConnectOkHttpClient
import com.connectrpc.protocols.NetworkProtocol
import com.obrelia.health.v1.HealthCheckRequest
import com.obrelia.health.v1.HealthClient
import com.torvazo.service.v1.Event
import com.torvazo.service.v1.EventID
import com.torvazo.service.v1.TelemetryGrpc
import io.grpc.ManagedChannelBuilder
import io.grpc.health.v1.HealthCheckResponse.ServingStatus
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder
import io.grpc.protobuf.services.HealthStatusManager
import io.grpc.stub.StreamObserver
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Protocol

/** Gives each event an id made of its name and a running number. */
class NumberingTelemetry : TelemetryGrpc.TelemetryImplBase() {
    /**
     * Shared by every call on this instance, so numbers run on across names and both methods;
     * being atomic, concurrent calls still get distinct numbers.
     */
    private val last = AtomicLong()

    /**
     * Incremented before use, so numbering starts at 1: events boot then click give boot-1 and
     * click-2.
     */
    private fun idOf(event: Event): EventID =
        EventID.newBuilder().setId("${event.name}-${last.incrementAndGet()}").build()

    override fun eventEmit(request: Event, responseObserver: StreamObserver<EventID>) {
        responseObserver.onNext(idOf(request))
        responseObserver.onCompleted()
    }

    /**
     * gRPC feeds the client's events into the returned observer; each is answered at once with its
     * own id, in arrival order, and the client's completion ends the answers.
     */
    override fun eventStream(responseObserver: StreamObserver<EventID>) = object : StreamObserver<Event> {
        override fun onNext(value: Event) = responseObserver.onNext(idOf(value))
        override fun onError(t: Throwable) {}
        override fun onCompleted() = responseObserver.onCompleted()
    }
}

/** A HealthClient speaking gRPC to 127.0.0.1:[port] through the stubs/ client and connect-kotlin. */
fun healthClient(okHttp: OkHttpClient, port: Int) = HealthClient(
    ConnectProtocolClient(
        ProtocolClient(
            ConnectOkHttpClient(okHttp),
            ProtocolClientConfig(
                host = "http://127.0.0.1:$port",
                serializationStrategy = GoogleJavaProtobufStrategy(),
                networkProtocol = NetworkProtocol.GRPC,
            ),
        ),
    ),
)

/**
 * Prior knowledge makes OkHttp speak HTTP/2 over plain text from the start, which the TLS-less
 * gRPC server requires.
 */
fun h2OkHttp(): OkHttpClient = OkHttpClient.Builder().protocols(listOf(Protocol.H2_PRIOR_KNOWLEDGE)).build()

fun main(args: Array<String>) {
    val health = HealthStatusManager()
    health.setStatus(TelemetryGrpc.SERVICE_NAME, ServingStatus.SERVING)
    // Port 0 lets the system pick a free port; server.port gives the real one to both clients.
    val server = NettyServerBuilder.forAddress(InetSocketAddress("127.0.0.1", 0))
        .addService(health.healthService).addService(NumberingTelemetry()).build().start()
    val okHttp = h2OkHttp()
    val channel = ManagedChannelBuilder.forAddress("127.0.0.1", server.port).usePlaintext().build()
    try {
        val request = HealthCheckRequest.newBuilder().setService(TelemetryGrpc.SERVICE_NAME).build()
        runBlocking {
            val client = healthClient(okHttp, server.port)
            // The block runs only on success; a failed check prints nothing.
            client.check(request).success { println("check ${request.service}: ${it.message.status}") }
            val watch = client.watch()
            // Watch takes one request, so sending is closed at once; the first receive gives the
            // status current at that moment.
            watch.sendAndClose(request)
            println("watch: ${watch.responseChannel().receive().status}")
            // This change pushes one more message onto the open watch, which the next receive
            // waits for.
            health.setStatus(TelemetryGrpc.SERVICE_NAME, ServingStatus.NOT_SERVING)
            println("watch: ${watch.responseChannel().receive().status}")
            watch.receiveClose()
        }
        val telemetry = TelemetryGrpc.newBlockingStub(channel)
        // Without arguments one event named started is sent; arguments a b give ids a-1 and b-2.
        for (name in args.ifEmpty { arrayOf("started") }) {
            println("event $name: ${telemetry.eventEmit(Event.newBuilder().setName(name).build()).id}")
        }
    } finally {
        // Runs even when a call above throws, releasing the channel, server and OkHttp's threads
        // and pooled connections.
        channel.shutdownNow()
        server.shutdownNow()
        okHttp.dispatcher.executorService.shutdown()
        okHttp.connectionPool.evictAll()
    }
}
