/*
 * Requests a server-side extraction preview for one article URL. The URL goes into a JSON body and
 * is POSTed with a bearer token from the auth client. A 2xx reply is decoded into
 * ArticleExtractPreview, and any other status throws PagetaApiError.
 */
package ev.mana.pageta.android.data

import ev.mana.core.auth.AuthClient
import ev.mana.pageta.android.di.AppContainer
import io.ktor.client.HttpClient
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.content.TextContent
import io.ktor.http.isSuccess
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Dünner REST-Client für das App-Backend: serverseitige
 * Artikel-Extraktion aus einer URL.
 */
class PagetaApi(
    private val http: HttpClient,
    apiBaseUrl: String = AppContainer.API_URL,
    private val auth: AuthClient,
) {
    private val base = apiBaseUrl.trimEnd('/')
    /**
     * Unknown keys in the reply are ignored, so extra server fields do not make decoding fail.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Wirft [PagetaApiError], wenn der Server keinen 2xx-Status liefert.
     */
    suspend fun extractPreview(url: String): ArticleExtractPreview {
        // buildJsonObject escapes the URL as a JSON string, so quotes or backslashes in it cannot
        // break the body.
        val body = buildJsonObject {
            put("url", url)
        }.toString()
        val token = auth.freshAccessToken()
        val response =
            http.post("$base/api/v1/articles/extract/preview") {
                header(HttpHeaders.Authorization, "Bearer $token")
                header(HttpHeaders.Accept, "application/json")
                setBody(TextContent(body, ContentType.Application.Json))
            }
        // The status is checked before decoding, so an error body is never parsed as a preview.
        // The message carries only the numeric status, e.g. 404.
        if (!response.status.isSuccess()) {
            throw PagetaApiError("Extract fehlgeschlagen (${response.status.value})")
        }
        return json.decodeFromString(
            ArticleExtractPreview.serializer(),
            response.bodyAsText(),
        )
    }
}
