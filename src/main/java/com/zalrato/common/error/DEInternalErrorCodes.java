package com.zalrato.common.error;

/**
 * Internal codes use a dotted "Internal.Error." form so they cannot clash with the "ERnn" codes
 * the service returns; both kinds share one lookup map in DEServiceError.
 */
public interface DEInternalErrorCodes {
	
	//Ausência de conexão de dados
	String ERR_NOINTERNET 			= "Internal.Error.NoInternet";
	
	//Ocorrência inesperada no aplicativo.
	String ERR_UNEXPECTED		 	= "Internal.Error.Unexpected";
	
}
