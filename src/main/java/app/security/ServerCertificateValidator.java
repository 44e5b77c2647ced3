package app.security;

import java.security.cert.X509Certificate;

/**
 * Checks a server certificate chain.
 */
public interface ServerCertificateValidator {

    /**
     * @param chain certificate chain to check
     * @param authType auth type string passed along with the chain
     * @return true if the chain is accepted
     */
    boolean verifyChain(X509Certificate[] chain, String authType);
}
