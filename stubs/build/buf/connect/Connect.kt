// Stand-in for the package build.buf.connect, which no registry here serves: only the members that
// HealthClient calls, in the form in which it calls them. Every call is handed on to its served
// successor, com.connectrpc (connect-kotlin), which does the real work.
package build.buf.connect

import com.connectrpc.StreamType
import kotlin.reflect.KClass

typealias ResponseMessage<Output> = com.connectrpc.ResponseMessage<Output>

typealias ServerOnlyStreamInterface<Input, Output> = com.connectrpc.ServerOnlyStreamInterface<Input, Output>

class MethodSpec<Input : Any, Output : Any>(
    val path: String,
    val requestClass: KClass<Input>,
    val responseClass: KClass<Output>,
)

interface ProtocolClientInterface {
    suspend fun <Input : Any, Output : Any> unary(
        request: Input,
        headers: Map<String, List<String>>,
        method: MethodSpec<Input, Output>,
    ): ResponseMessage<Output>

    suspend fun <Input : Any, Output : Any> serverStream(
        headers: Map<String, List<String>>,
        method: MethodSpec<Input, Output>,
    ): ServerOnlyStreamInterface<Input, Output>
}

/**
 * Hands each call on to a com.connectrpc client, such as com.connectrpc.impl.ProtocolClient.
 */
class ConnectProtocolClient(
    private val client: com.connectrpc.ProtocolClientInterface,
) : ProtocolClientInterface {
    override suspend fun <Input : Any, Output : Any> unary(
        request: Input,
        headers: Map<String, List<String>>,
        method: MethodSpec<Input, Output>,
    ): ResponseMessage<Output> = client.unary(request, headers, method.toConnect(StreamType.UNARY))

    override suspend fun <Input : Any, Output : Any> serverStream(
        headers: Map<String, List<String>>,
        method: MethodSpec<Input, Output>,
    ): ServerOnlyStreamInterface<Input, Output> = client.serverStream(headers, method.toConnect(StreamType.SERVER))

    private fun <Input : Any, Output : Any> MethodSpec<Input, Output>.toConnect(streamType: StreamType) =
        com.connectrpc.MethodSpec(path, requestClass, responseClass, streamType)
}
