/*
 * Forwards an HTTP GET, POST or PUT described by a ProxyParameterWrapper to a target URL and
 * returns the target's status and body. Each call builds its own client. The client's connection
 * manager resolves host names through resolve, so every connection, including one made while
 * following a redirect, is checked against internal address ranges before it opens. The method
 * type chooses the request class and whether a body is required. Caller headers are copied onto
 * the request, and the client is closed after the response body has been read.
 */
package com.mitatix.apigateway.endpoint;

import com.mitatix.apigateway.exception.ApiException;
import com.mitatix.apigateway.exception.FrameworkAPIError;
import com.mitatix.apigateway.wrapper.Header;
import com.mitatix.apigateway.wrapper.ProxyEndPointWrapper;
import com.mitatix.apigateway.wrapper.ProxyMethodType;
import com.mitatix.apigateway.wrapper.ProxyParameterWrapper;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import javax.annotation.security.RolesAllowed;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.apache.commons.lang.StringUtils;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.impl.conn.SchemeRegistryFactory;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("proxyEndPoint")
@Scope("singleton")
@Path("/service/proxy")
@Produces({"application/json", "application/xml"})
@Consumes({"application/json", "application/xml", "application/x-www-form-urlencoded"})

public class ProxyEndPoint extends BaseEndPoint{

    /** Hosts of this machine or its private network that may be called; other such addresses are refused. */
    @Value("${proxy.allowedInternalHosts:}")
    private String[] allowedInternalHosts;

    @Path("/getUrlResponse")
    @RolesAllowed({"ROLE_ANDROID","ROLE_IOS"})
    @POST
    public ProxyEndPointWrapper getUrlResponse(@Context HttpServletRequest request, @Context HttpServletResponse resp, ProxyParameterWrapper proxyWrapper) throws Exception {
        // URL and method type must both be non-blank; a null, empty or whitespace-only value fails
        // with Request_URL_Or_Method_Type_Missing.
        if(!StringUtils.isNotBlank(proxyWrapper.getUrl()) || !StringUtils.isNotBlank(proxyWrapper.getMethodType())) {
            throw new ApiException(FrameworkAPIError.Request_URL_Or_Method_Type_Missing);
        }
        // A new client per call means no connections or cookies are shared between requests, and
        // this::resolve replaces the normal DNS lookup for every host the pool connects to.
        DefaultHttpClient httpClient = new DefaultHttpClient(
                new PoolingClientConnectionManager(SchemeRegistryFactory.createDefault(), this::resolve));
        HttpParams params = httpClient.getParams();
        // Cookies set by the target follow the RFC_2109 policy, and they last only for this single
        // call.
        HttpClientParams.setCookiePolicy(params, CookiePolicy.RFC_2109);
        // Connect timeout of 30000 ms, that is 30 seconds; the read timeout keeps the client
        // default.
        params.setParameter("http.connection.timeout", 30000);
        // Assigned on every branch that does not throw, so it is non-null whenever the try block
        // below is reached.
        CloseableHttpResponse proxyResponse = null;
        ProxyEndPointWrapper wrapper = new ProxyEndPointWrapper();
        List<Header> headerList = proxyWrapper.getRequestHeaders();
        // The method type is matched ignoring case, so "get" selects GET; any value other than
        // GET, POST or PUT ends in INVALID_PARAMETER.
        if (proxyWrapper.getMethodType().equalsIgnoreCase(ProxyMethodType.GET.name())) {
            // A GET with a non-blank body is refused instead of being sent.
            if(StringUtils.isNotBlank(proxyWrapper.getRequestBody())) {
                throw new ApiException(FrameworkAPIError.Request_Body_Parameter_Not_Required);
            } else {
                HttpGet httpGet = new HttpGet(proxyWrapper.getUrl());
                if(headerList!=null && !headerList.isEmpty()){
                    for(Header header:headerList){
                       // setHeader replaces any earlier header of the same name, so when the list
                       // repeats a name, the last value wins.
                       httpGet.setHeader(header.getName(),header.getValue());
                    }
                }
               proxyResponse = httpClient.execute(httpGet);
            }
        } else if (proxyWrapper.getMethodType().equalsIgnoreCase(ProxyMethodType.POST.name())) {
            // POST needs a non-blank body; an empty or whitespace-only body gives
            // Request_Body_Parameter_Missing.
            if(!StringUtils.isNotBlank(proxyWrapper.getRequestBody())) {
                throw new ApiException(FrameworkAPIError.Request_Body_Parameter_Missing);
            } else {
                HttpPost httpPost  = new HttpPost(proxyWrapper.getUrl());
                if(headerList!=null && !headerList.isEmpty()){
                    for(Header header:headerList){
                        httpPost.setHeader(header.getName(),header.getValue());
                    }
                }
                // The body is encoded as UTF-8 text.
                httpPost.setEntity(new StringEntity(proxyWrapper.getRequestBody(),"UTF-8"));
                proxyResponse = httpClient.execute(httpPost);
            }
        } else if(proxyWrapper.getMethodType().equalsIgnoreCase(ProxyMethodType.PUT.name())) {
            // PUT follows the same body rule as POST.
            if(!StringUtils.isNotBlank(proxyWrapper.getRequestBody())) {
                throw new ApiException(FrameworkAPIError.Request_Body_Parameter_Missing);
            } else {
                HttpPut httpPut  = new HttpPut(proxyWrapper.getUrl());
                if(headerList!=null && !headerList.isEmpty()){
                    for(Header header:headerList){
                        httpPut.setHeader(header.getName(),header.getValue());
                    }
                }
                httpPut.setEntity(new StringEntity(proxyWrapper.getRequestBody(),"UTF-8"));
                proxyResponse = httpClient.execute(httpPut);
            }
        } else {
            throw new ApiException(FrameworkAPIError.INVALID_PARAMETER);
        }
        try {
            // The target's status is returned as data, not as this endpoint's own HTTP status, so
            // a 404 from the target still arrives inside a normal response.
            wrapper.setStatus(proxyResponse.getStatusLine().getStatusCode());
            wrapper.setText("");
            // Reads the whole body into a string using the charset the response declares, or
            // ISO-8859-1 when it declares none.
            wrapper.setExtendedResult(EntityUtils.toString(proxyResponse.getEntity()));
        } finally {
            // Closing the client shuts down its connection manager, which releases the connection
            // whether or not reading the body succeeded.
            httpClient.close();
        }
        return wrapper;
    }

    /** Resolves each host the client connects to, redirects included, and refuses internal addresses. */
    private InetAddress[] resolve(String host) throws UnknownHostException {
        // Every address the host resolves to is checked, not just the first, because the
        // connection may use any of them.
        InetAddress[] addresses = InetAddress.getAllByName(host);
        for (InetAddress address : addresses) {
            // Loopback, site-local, link-local and wildcard addresses count as internal. The IPv6
            // first-byte mask also covers fc00::/7: for fd12::1 the first byte is 0xfd, and 0xfd &
            // 0xfe = 0xfc.
            boolean internal = address.isLoopbackAddress() || address.isSiteLocalAddress() || address.isLinkLocalAddress()
                    || address.isAnyLocalAddress() || address instanceof Inet6Address && (address.getAddress()[0] & 0xfe) == 0xfc;
            // The exception list is matched against the host name exactly as written,
            // case-sensitively, so an allowed name does not also allow its IP address or a
            // different capitalisation.
            if (internal && !Arrays.asList(allowedInternalHosts).contains(host)) {
                // Throwing here aborts the lookup, so the connection is never opened and the
                // request is never sent.
                throw new ApiException(FrameworkAPIError.INVALID_PARAMETER);
            }
        }
        return addresses;
    }

}
