globals
    integer udg_count = 0
endglobals

//! loadunitdata fields=uhpm,unam,ucol,ubdg,urac,umdl,ua1m,ua2m

library Roster
    function CountUnits takes nothing returns integer
        return udg_count
    endfunction
endlibrary

library Board requires Roster
    function ShowBoard takes nothing returns nothing
        call BJDebugMsg(GetUnitTypeName('h000'))
    endfunction
endlibrary

function main takes nothing returns nothing
    call ShowBoard()
endfunction
