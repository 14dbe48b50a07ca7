/*
 * Pairs a destination File with the DEServiceResponse of the request that produced it, and writes
 * downloaded bytes into that file.
 */
package com.zalrato.common.file;

import com.zalrato.common.services.DEServiceResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DEDownloadedFile {

    private File                file;
    /**
     * Stays null until setServiceResponse is called, because the constructor sets only the file.
     */
    private DEServiceResponse   serviceResponse;
    
    public DEDownloadedFile(File file) {
        this.file = file;
    }

    public final DEServiceResponse getServiceResponse() { return this.serviceResponse; }

    public final void setServiceResponse(DEServiceResponse serviceResponse) { this.serviceResponse = serviceResponse; }

    /**
     * Replaces any existing contents of the file with the given bytes. The stream is closed even
     * if write throws.
     */
    public void setContents(byte[] fileContents) throws IOException
    {
        try (FileOutputStream fileOutputStream = new FileOutputStream(this.file)) {
            fileOutputStream.write(fileContents);
            fileOutputStream.flush();
        }
    }

    public File     getFile()                               { return this.file; }
    

}
