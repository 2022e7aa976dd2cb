package com.priretra.Impresora;
