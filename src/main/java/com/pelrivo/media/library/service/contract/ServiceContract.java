/*
 * Empty interface that declares no members for implementers to provide.
 */
package com.pelrivo.media.library.service.contract;

public interface ServiceContract {
}
